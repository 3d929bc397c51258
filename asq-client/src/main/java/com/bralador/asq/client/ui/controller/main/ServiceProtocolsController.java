/*
 * Exports service protocol reports built from a chosen template. The user picks a template and a
 * visit type; index 0 of the visit type list means all visits and yields a ZIP with one PDF per
 * visit, while index n yields a single PDF for the n-th visit. saveProtocol derives a default file
 * name, asks for the target through a save dialog and remembers its folder; exportProtocol then
 * runs the work on a new thread. There, createQuotationFromTemplate builds and calculates a
 * milking quotation, and the visits of its first VMS instance are rendered with ReportBuilder.
 * exportRunning is set by startExportProcess and cleared by stopExportProcess, and while it is
 * true the save button stays disabled.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.ReportBuilder;
import com.bralador.asq.client.report.VmsServiceVisitReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.task.PreviewReportTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcQuotationDao;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.database.entities.VisitType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.stage.FileChooser;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;

/**
 * FXML Controller class
 */
@Slf4j
public class ServiceProtocolsController extends AbstractController {

	private ApplicationService applicationService;
	private TemplateService templateService;	
	/**
	 * True from the start of an export until stopExportProcess runs; bound into the save button's
	 * disable state.
	 */
	private BooleanProperty exportRunning;
	
	@FXML
	private AsqComboBoxControl<Template> cbTemplate;
	@FXML
	private AsqComboBoxControl<String> cbVisitType;

	@FXML
	private Button btnSaveProtocol;

	@FXML
	private MainStatusPane statusPane;
	
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    	super.initialize(url, rb);
    	
    	applicationService = ApplicationContext.getBean(ApplicationService.class);
        templateService = ApplicationContext.getBean(TemplateService.class);
        
        exportRunning = new SimpleBooleanProperty(this, "exportRunning", false);
        
        //Template name combo initialization
        ObservableList<Template> templates = FXCollections.observableArrayList();
		templates.addAll(templateService.getTemplates(true));
		cbTemplate.setItems(templates);    
		
		//Visit type combo initialization
    	final String defaultVisitType = resourceBundle.getString("serviceProtocols.visitType.value.all");
	    ObservableList<String> visitTypes = FXCollections.observableArrayList();
		// The order matters: the position in this list is the visit number used by saveProtocol,
		// with the default "all" entry at index 0. Choosing the third entry (index 2) exports
		// visit 2.
		visitTypes.add(defaultVisitType);
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.1service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.2service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.3service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.4service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.5service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.6service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.7service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.8service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.9service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.10service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.11service"));
		visitTypes.add(resourceBundle.getString("serviceProtocols.visitType.value.12service"));
		cbVisitType.setItems(visitTypes);
		cbVisitType.select(defaultVisitType);
		
		//Save button disabling if comboboxes are empty or an export is running
		btnSaveProtocol.disableProperty().bind(
                cbTemplate.selectedItemProperty().isNull().or(
                        cbVisitType.selectedItemProperty().isNull().or(exportRunning)));
		
		statusPane.hideGlobalProgressBar();
    }
    
    @FXML
    private void onSaveProtocol() {    	
    	// The visit type is passed as the index of the selected entry, not its text.
    	saveProtocol(cbTemplate.getSelectedItem(), cbVisitType.getItems().indexOf(cbVisitType.getSelectedItem()));
    }
    
    private void saveProtocol(Template template, int visitType) {
    	log.debug("saveProtocol({}, {})", template, visitType);
    	
    	String filename;
    	final FileExtensionEnum extension;
    	// Example: template "Basic" with index 0 gives "Basic.zip"; with index 3 it gives
    	// "Basic-3.pdf".
    	if (visitType == 0) {
    		filename = template.getTemplateName() + ".zip";
    		extension = FileExtensionEnum.ZIP;
    	} else {
    		filename = template.getTemplateName() + "-" + visitType + ".pdf";
    		extension = FileExtensionEnum.PDF;
    	}
    	
    	final File file = getExportFile(filename, visitType);
    	// A null file means the dialog was cancelled, and then nothing is exported and the default
    	// folder is kept.
    	if (file != null) {
    		applicationService.updateDefaultFolder(file.getParent());
        	exportProtocol(template, visitType, file, extension);
    	}
    }
    
    private File getExportFile(String filename, int visitType) {
    	log.debug("getExportFile({}, {})", filename, visitType);
    	
    	String defaultFolder = applicationService.getDefaultFolder();
    	
    	final FileChooser fileChooser = new FileChooser();
    	// Starts the dialog in the folder remembered from the previous export.
    	fileChooser.setInitialDirectory(new File(defaultFolder));
    	fileChooser.setInitialFileName(filename);
    	if (visitType == 0) {
    		fileChooser.setTitle(resourceBundle.getString("serviceProtocols.saveDialog.title.zip"));
            fileChooser.getExtensionFilters().add(
                    new FileChooser.ExtensionFilter(resourceBundle.getString("serviceProtocols.saveDialog.extension.zip"),
                            FileExtensionEnum.ZIP.getExtension()));
    	} else {
    		fileChooser.setTitle(resourceBundle.getString("serviceProtocols.saveDialog.title.pdf"));
            fileChooser.getExtensionFilters().add(
                    new FileChooser.ExtensionFilter(resourceBundle.getString("serviceProtocols.saveDialog.extension.pdf"),
                            FileExtensionEnum.PDF.getExtension()));
    	}
    	
    	return fileChooser.showSaveDialog(getStage());
    }
    
    private void exportProtocol(Template template, int visitType, File file, FileExtensionEnum extension) {
    	log.debug("exportProtocol({}, {}, {}, {})", template, visitType, file, extension);
    	
    	// Runs before the thread starts so the wait cursor, progress bar and disabled button
    	// appear at once.
    	startExportProcess(visitType > 0 ? "serviceProtocols.label.exporting" : "serviceProtocols.label.exporting.all");
    	
    	// The task receives a callback that hands stopExportProcess to PlatformHelper.run, in
    	// addition to the finally block below.
    	final PreviewReportTask task = new PreviewReportTask(() -> PlatformHelper.run(this::stopExportProcess), "exporting", resourceBundle.getString("serviceProtocols.message.error")) {
    		
    		@Override
    		protected void proceedTask() throws JRException, SQLException {
    			String fileName = file.toString();
    			// The chosen path gets the extension appended when the user typed a name without
    			// it, so "report" becomes "report.pdf".
    			if (!file.getName().endsWith(extension.getExtension())) {
    				fileName = fileName.concat(extension.getExtension());
    			}
    			try {
        			MilkingQuotation quotation = createQuotationFromTemplate(template.getId());
        			
					if (visitType == 0) {
						exportAllProtocols(template, quotation, fileName);
					} else {
						exportSingleProtocol(quotation, fileName, visitType);
					}
					
					PlatformHelper.run(() -> {
						applicationService.showInfoDialog(resourceBundle.getString("serviceProtocols.message.success"));
					});
				} catch (ServiceException | IOException exception) {
					log.error(exception.getMessage(), exception);
					PlatformHelper.run(() -> {
						applicationService.showErrorDialog(resourceBundle.getString("serviceProtocols.message.error"));
					});
				} finally {
					// Resets the cursor, progress bar and exportRunning after success or failure.
					PlatformHelper.run(() -> {
                        stopExportProcess();
                    });
				}
    		}
    	};
		new Thread(task).start();
    }
    
    private void exportSingleProtocol(MilkingQuotation quotation, String fileName, final int visitType) throws JRException, SQLException, IOException {    	
    	VmsServiceVisitReport report = new VmsServiceVisitReport(true);
    	// Visit numbers start at 1, so visit type 3 selects the element at list index 2.
    	report.setVisit(quotation.getVmsInstances().getFirst().getVisits().get(visitType - 1));
		ReportBuilder.getInstance().buildReport(report);
		ReportBuilder.getInstance().exportReportToPdf(report, fileName);
    }
    
    private void exportAllProtocols(Template template, MilkingQuotation quotation, String fileName) throws JRException, SQLException, IOException {
    	Map<String, ByteArrayInputStream> files = prepareReports(template, quotation);
    	
    	createZipArchive(fileName, files);
    }
    
    private Map<String, ByteArrayInputStream> prepareReports(Template template, MilkingQuotation quotation) throws JRException, SQLException {
    	Map<String, ByteArrayInputStream> files = new HashMap<>();
    	
    	// Numbering from 1 matches the "-n.pdf" names used for single exports.
    	int index = 1;
		for (VisitModel visit : quotation.getVmsInstances().getFirst().getVisits()) {
			VmsServiceVisitReport report = new VmsServiceVisitReport(true);
	    	report.setVisit(visit);
			ReportBuilder.getInstance().buildReport(report);
				
			ByteArrayOutputStream output = new ByteArrayOutputStream();		
			// Each report is rendered fully into memory, so all PDFs are held in the map until the
			// archive is written.
			JasperExportManager.exportReportToPdfStream(report.getJasperPrint(), output);
			ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
			
			// A HashMap is used, so the entries reach the ZIP in hash order rather than by visit
			// number.
			files.put(template.getTemplateName() + "-" + index + FileExtensionEnum.PDF.getExtension(), input);
			index++;
		}
    	
    	return files;
    }
    
    private void createZipArchive(String fileName, Map<String, ByteArrayInputStream> files) throws IOException {
    	try (OutputStream out = new FileOutputStream(fileName)) {
	    	// Closing the ZipOutputStream at the end writes the archive's central directory and
	    	// closes the buffered and file streams; the try block closes the file stream as well.
	    	final ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(out));
			
			for(Map.Entry<String, ByteArrayInputStream> entry : files.entrySet()) {
				String pdfName = entry.getKey();
				ByteArrayInputStream pdfStream = entry.getValue();
				
				final ZipEntry zipEntry = new ZipEntry(pdfName);
				zip.putNextEntry(zipEntry);
				
				// A 4 KB buffer copies each in-memory PDF into its ZIP entry.
				byte[] tmp = new byte[4 * 1024];
				
				int size;
				while ((size = pdfStream.read(tmp)) != -1) {
					zip.write(tmp, 0, size);
				}
				zip.flush();
				pdfStream.close();
			}
			
			zip.close();
    	}
    }
    
    private MilkingQuotation createQuotationFromTemplate(Long templateId) throws ServiceException {
		String systemInstanceName = "System Milking";
		Long systemId = Utils.getInstanceId("System Milking");

		JdbcQuotationDao quotationDao = ApplicationContext.getBean(JdbcQuotationDao.class);
		QuotationSystem system = quotationDao.getSystem(systemId);
		
		Quotation quotation = new Quotation(system);
		templateService.fillQuotationWithTemplateData(templateId, quotation);
		// Dates are relative to today: the agreed first service is today and the first delivery is
		// one month later.
		quotation.setQuotationAgreedFirstServiceDate(Date.valueOf(LocalDate.now()));
		quotation.setFirstDeliveryDate(Date.valueOf(LocalDate.now().plusMonths(1)));
		
		MilkingQuotation quotationModel = QuotationBuilder.create().withSystemInstanceName(systemInstanceName).withQuotation(quotation).buildMilking();
		quotationModel.setImported(true);
		quotationModel.getQuotationAnimalTypes();
		
		Long modelId = Utils.getInstanceId("Model VMS");
		QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
		List<VisitType> visitTypesList = quotationService.getVisitTypes(systemId, modelId);
		
		// Each VMS instance gets plant and contract start today, contract end in four years, first
		// service and Herd Navigator installation in one month, and the first visit type from the
		// list; List.getFirst throws if that list is empty.
		quotationModel.getVmsInstances().forEach(instance -> {
			instance.setPlantStartDate(LocalDate.now());
			instance.setContractStartDate(LocalDate.now());
			instance.setContractEndDate(LocalDate.now().plusYears(4));
			instance.setAgreedFirstServiceDate(LocalDate.now().plusMonths(1));
			instance.setAgreedFirstVisitType(visitTypesList.getFirst());
			instance.setHerdNavigatorInstallationDate(LocalDate.now().plusMonths(1));
		});
		
		MilkingMaintenancePlan maintenancePlan = quotationModel.getMilkingMaintenancePlan();
		// Parameters are refreshed after the instance dates are set; then details are filled and
		// the quotation is calculated before the export reads its visits.
		maintenancePlan.actualizeMaintenanceParameters();
		
		quotationModel.fillDetails();
		quotationModel.calculateQuotation();
		return quotationModel;
	}
    
    private void startExportProcess(String message) {
    	// Shows the wait cursor and progress message and sets exportRunning, which disables the
    	// save button through its binding.
    	getScene().setCursor(Cursor.WAIT);
    	
    	statusPane.showGlobalProgressBar(message);
    	
        exportRunning.set(true);
    }
    
    /**
     * Undoes each step of startExportProcess, re-enabling the save button when a template and a
     * visit type are selected.
     */
    private void stopExportProcess() {
    	getScene().setCursor(Cursor.DEFAULT);
    	
    	statusPane.hideGlobalProgressBar();
    	
        exportRunning.set(false);
    }
    
    /**
     * File extensions including the leading dot, used for file names, dialog filters and the
     * extension check.
     */
    private enum FileExtensionEnum {
    	PDF(".pdf"),
    	ZIP(".zip");

    	@Getter
		private final String extension;

		FileExtensionEnum(final String extension) {
			this.extension = extension;
    	}
	}
    
}
