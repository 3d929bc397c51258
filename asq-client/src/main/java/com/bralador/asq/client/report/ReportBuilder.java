/*
 * Turns Report objects into JasperReports output and hands that output on as an HTML page, a
 * JavaFX image, a PDF file or a print job. buildReport picks a path by report type. Template-based
 * reports load a compiled template from the classpath, fill their parameters, and are then filled
 * either from their own data source or from a pooled JDBC connection. Dynamic reports fill and
 * build themselves. getReportPage, exportReportToPdf and printReport read the JasperPrint stored
 * on the report, so the report must be built first; drawReport prepares and fills the report
 * itself.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.NoLicensesWithTypeAndLanguageException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;

import org.apache.commons.dbcp2.BasicDataSource;

@Slf4j
public class ReportBuilder {

	/**
	 * Created eagerly when the class is initialized, so the constructor's bean lookup runs on the
	 * first use of ReportBuilder, and ApplicationContext must already supply a BasicDataSource by
	 * then.
	 */
	private static final ReportBuilder INSTANCE = new ReportBuilder();

	/**
	 * Pooled JDBC source, read only by fillDatabaseConnectionReport.
	 */
	private final DataSource dataSource;

	private ReportBuilder() {
		log.debug("creating ReportBuilder instance");
		dataSource = (DataSource) ApplicationContext.getBean(BasicDataSource.class);
		log.debug("dataSource = {}", dataSource);
	}

	public static ReportBuilder getInstance() {
		return INSTANCE;
	}

	/**
	 * Concatenates whole PDFs in list order into one document written to outputStream. Each input
	 * stream is closed once its pages are copied, and the output stream is closed at the end.
	 */
	public static void doMerge(List<InputStream> list, OutputStream outputStream)
			throws DocumentException, IOException {
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, outputStream);
		document.open();
		PdfContentByte cb = writer.getDirectContent();
		for (InputStream in : list) {
			PdfReader reader = new PdfReader(in);
			// PdfReader numbers pages from 1, so the loop runs from 1 to n inclusive. Each source
			// page gets a fresh output page before it is stamped.
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				document.newPage();
				PdfImportedPage page = writer.getImportedPage(reader, i);
				// The imported page is drawn at the origin without scaling onto a page of the
				// Document's default size.
				cb.addTemplate(page, 0.0f, 0.0f);
			}
			in.close();
		}
		outputStream.flush();
		// Closing the document writes out the finished PDF; only after that is the caller's stream
		// closed.
		document.close();
		outputStream.close();
	}

	/**
	 * Loads the serialized JasperReport named by getTemplateName through getResourceAsStream and
	 * stores it on the report. The ReportConst paths start with "/", so they resolve from the
	 * classpath root rather than from this class's package.
	 */
	private void prepareReport(Report report) throws JRException {
		try {
			log.debug("prepare report {}....", report.getTemplateName());

			log.debug("load report...");
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(getClass().getResourceAsStream(report.getTemplateName()));
			report.setJasperReport(jasperReport);
		}
		catch (JRException ex) {
			log.error("JRException in prepareReport: {}", ex.getMessage());
			throw ex;
		}

	}

	private Image convertToImage(Report report) throws JRException {
		JasperPrint jasperPrint = report.getJasperPrint();
		// Renders only the first page (index 0) at zoom 2.0; the AWT result is cast to
		// BufferedImage for SwingFXUtils.
		java.awt.Image image = JasperPrintManager.printPageToImage(jasperPrint, 0, 2.0f);
		return SwingFXUtils.toFXImage((BufferedImage) image, null);
	}

	private String generateHTMLReport(Report report) throws JRException {
		try {
			JasperPrint jasperPrint = report.getJasperPrint();

			log.debug("generate report...");
			final StringBuilder sb = new StringBuilder();

			HtmlExporter xhtmlExporter = new HtmlExporter();
			SimpleExporterInput exporterInput = new SimpleExporterInput(jasperPrint);
			xhtmlExporter.setExporterInput(exporterInput);

			SimpleHtmlExporterOutput exporterOutput = new SimpleHtmlExporterOutput(sb);
			log.debug("encoding = {}", exporterOutput.getEncoding());
			xhtmlExporter.setExporterOutput(exporterOutput);

			SimpleHtmlReportConfiguration reportExportConfiguration = new SimpleHtmlReportConfiguration();
			reportExportConfiguration.setWhitePageBackground(true);
			reportExportConfiguration.setRemoveEmptySpaceBetweenRows(false);
			// Exports only the page at getSelectedPageIndex, at the same 2.0 zoom that
			// convertToImage uses, into the StringBuilder that is returned.
			reportExportConfiguration.setPageIndex(report.getSelectedPageIndex());
			reportExportConfiguration.setZoomRatio(2.0f);

			xhtmlExporter.setConfiguration(reportExportConfiguration);

			log.debug("export report to html...");
			xhtmlExporter.exportReport();

			return sb.toString();
		}
		catch (JRException ex) {
			log.error("JRException in generateReport: {}", ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Fills the report so that it holds a JasperPrint, or builds it if it is a dynamic report.
	 * Each group of types expects the report object to be of the matching subclass; any other
	 * object makes the cast throw ClassCastException.
	 */
	public void buildReport(Report report) throws JRException, SQLException {
		switch (report.getReportType()) {
			case MILKING_SUMMARY_REPORT:
			case FEEDING_SUMMARY_REPORT:
			case COOLING_SUMMARY_REPORT:
			case VMS_SUMMARY_REPORT:
			case MILKING_SERVICE_VISIT_REPORT:
			case FEEDING_SERVICE_VISIT_REPORT:
			case COOLING_SERVICE_VISIT_REPORT:
			case VMS_SERVICE_VISIT_REPORT:
			case MILKING_CONSUMABLE_DELIVERY_REPORT:
			case COOLING_CONSUMABLE_DELIVERY_REPORT:
			case MILKING_CONSUMABLE_DELIVERY_TIMELINE_REPORT:
			case COOLING_CONSUMABLE_DELIVERY_TIMELINE_REPORT:
			case VMS_CONSUMABLES_DELIVERY_TIMELINE_REPORT:
			case VMS_CONSUMABLE_DELIVERY_REPORT:
				buildDataSourceReport((DataSourceReport)report);
				break;

			case CUSTOMERS_REPORT:
				buildDatabaseConnectionReport((DatabaseConnectionReport)report);
				break;

			case DELIVERY_OVERVIEW_REPORT:
			case MULTIPLE_QUOTATION_CONSUMABLE_DELIVERY_REPORT:
			case MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT:
			case LINER_GUIDE_REPORT:
				buildDynamicReport((AbstractDynamicReport)report);
				break;

			default:
				// Any type not listed above, including ones that exportReportToPdf handles, is
				// rejected here.
				throw new IllegalStateException("Invalid report type!");
		}
	}

	private void buildDataSourceReport(DataSourceReport report) throws JRException {
		prepareReport(report);
		fillDataSourceReport(report);
	}

	private void buildDatabaseConnectionReport(DatabaseConnectionReport report) throws JRException, SQLException {
		prepareReport(report);
		fillDatabaseConnectionReport(report);
	}

	private void buildDynamicReport(AbstractDynamicReport report) {
		log.debug("buildDynamicReport({})", report);
		report.fillParameters();
		report.build();
	}

	private void fillDatabaseConnectionReport(DatabaseConnectionReport report) throws JRException, SQLException {
		log.debug("fill report...");
		report.fillParameters();
		// The connection is borrowed for the fill only and is handed back by try-with-resources,
		// even when the fill fails.
		try (Connection connection = dataSource.getConnection()) {
			JasperPrint jasperPrint = JasperFillManager.fillReport(report.getJasperReport(), report.getParameters(), connection);
			report.setJasperPrint(jasperPrint);
		}
	}

	private void fillDataSourceReport(DataSourceReport report) throws JRException {
		log.debug("fill report...");
		report.fillParameters();
		JasperPrint jasperPrint = JasperFillManager.fillReport(report.getJasperReport(), report.getParameters(), report.getDatasource());
		report.setJasperPrint(jasperPrint);
	}

	public String getReportPage(Report report) throws JRException {
		log.debug("get report page with index = {}", report.getSelectedPageIndex());
		return generateHTMLReport(report);
	}

	/**
	 * Reloads the template and refills the report on every call instead of relying on buildReport,
	 * then renders the first page as a JavaFX image.
	 */
	public Image drawReport(DataSourceReport report) throws JRException {
		log.debug("draw report with locale {}", report.getLocale().toLocale());
		prepareReport(report);
		fillDataSourceReport(report);
		return convertToImage(report);
	}

	public void exportReportToPdf(Report report, String fileName) throws JRException, IOException, DocumentException {
		// Summary types and MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT are rendered to memory and
		// then merged with license PDFs found for the report's locale. A license that is not
		// available is logged and left out, so the file may hold only the summary.
		if (report.getReportType() == Report.REPORT_TYPE.MILKING_SUMMARY_REPORT || report.getReportType() == Report.REPORT_TYPE.VMS_SUMMARY_REPORT || report
				.getReportType() == Report.REPORT_TYPE.FEEDING_SUMMARY_REPORT || report
				.getReportType() == Report.REPORT_TYPE.COOLING_SUMMARY_REPORT || report.getReportType() == Report.REPORT_TYPE.MULTIPLE_QUOTATION_MAINTENANCE_PLAN_REPORT) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				JasperExportManager.exportReportToPdfStream(report.getJasperPrint(), baos);
				ByteArrayInputStream summary = new ByteArrayInputStream(baos.toByteArray());
				InputStream dataTerms = null;
				try {
				LicenseService licenseService = ApplicationContext.getBean(LicenseService.class);
				String licenseFilePath = licenseService.retrieveFilePathFor("DATA_PROCESSING", report.getLocale());
				dataTerms = new FileInputStream(licenseFilePath);
				} catch (NoLicensesWithTypeAndLanguageException ex) {
					log.error(ex.getMessage(), ex);
				}
				InputStream serviceTerms = null;
				// This branch needs a Boolean stored under USE_BRALADOR_TERMS_PARAMETER_NAME in
				// the report parameters; true appends the AGREEMENT license.
				Boolean useBraladorTerms = (Boolean) report.getParameters().get(ReportConst.USE_BRALADOR_TERMS_PARAMETER_NAME);
				if(useBraladorTerms) {
					try {
						LicenseService licenseService = ApplicationContext.getBean(LicenseService.class);
						String licenseFilePath = licenseService.retrieveFilePathFor("AGREEMENT", report.getLocale());
						serviceTerms = new FileInputStream(licenseFilePath);
					} catch (NoLicensesWithTypeAndLanguageException ex) {
						log.error(ex.getMessage(), ex);
					}
				}

				// Merge order is fixed: report pages first, then the DATA_PROCESSING terms, then
				// the AGREEMENT terms.
				List<InputStream> list = new ArrayList<>();
				list.add(summary);
				if(dataTerms != null) list.add(dataTerms);
				if(serviceTerms != null) list.add(serviceTerms);
				OutputStream out = new FileOutputStream(new File(fileName));
				doMerge(list, out);
			}
			catch (JRException | DocumentException | IOException ex) {
				log.error("Exception in exportReportToPdf: {}", ex.getMessage(), ex);
				throw ex;
			}
		} else {
			// Every other type is written straight to the file with no appended pages.
			try {
				JasperExportManager.exportReportToPdfFile(report.getJasperPrint(), fileName);
			} catch (JRException ex) {
				log.error("Exception in exportReportToPdf: {}", ex.getMessage(), ex);
				throw ex;
			}
		}
	}

	public void printReport(Report report) throws JRException {
		try {
			// Passing true shows the system print dialog before printing.
			JasperPrintManager.printReport(report.getJasperPrint(), true);
		}
		catch (JRException ex) {
			log.error("Exception in printReport: {}", ex.getMessage(), ex);
			throw ex;
		}
	}
}
