package com.bralador.asq.client.transfer;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.util.FileHelper;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Implementation for handling export into PDF or Excel file.
 *
 */
@Slf4j
public class FileExporter {

    /** Processed progress count. */
    protected int done;

    /** Total progress count. */
    protected int total;

    /**
     * Loaded in every constructor so subclasses can read labels.
     */
    protected ResourceBundle resourceBundle;

    /** Export target file. */
    private File file;

    /** Progress action. */
    private Runnable progressAction;

    /** Export file type. */
    private ExportTypeEnum exportType;

    /**
     * Initializes a new instance of the {@link FileExporter} class.
     *
     * @param exportType type: PDF or Excel
     * @param file the target file, either PDF or Excel
     */
    public FileExporter(final ExportTypeEnum exportType, final File file) {
        this.exportType = exportType;
        this.file = file;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    /**
     * Initializes a new instance of the {@link FileExporter} class.
     *
     * @param exportType type: PDF or Excel
     */
    public FileExporter(final ExportTypeEnum exportType) {
        // The file stays null until setFile is called.
        this(exportType, null);
    }

    /**
     * Initializes a new instance of the {@link FileExporter} class with Excel export type.
     *
     * @param file the target file
     */
    public FileExporter(final File file) {
        this(ExportTypeEnum.EXCEL, file);
    }

    /**
     * Defaults to an Excel export with no target file.
     */
    public FileExporter() {
        this(ExportTypeEnum.EXCEL, null);
    }

    /**
     * Creates a stream from an Apache POI Excel workbook. The stream can be used for storing the results in an excel sheet.
     *
     * @return the stream of the workbook
     */
    private byte[] streamWorkbookAsBytes() {
        // A write failure is only logged. Whatever bytes were written so far, possibly none, are
        // still returned and saved.
        Workbook workbook = prepareExcelWorkbook();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            workbook.write(baos);
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
        }

        return baos.toByteArray();
    }

    /**
     * Prepares a POI Excel workbook for the export. Should be overridden in a sub class.
     *
     * @return the workbook object
     */
    protected Workbook prepareExcelWorkbook() {
        return new XSSFWorkbook();
    }

    /**
     * Main method for exporting the prepared data into the target file, either as PDF or as Excel.
     *
     * @return true, if the export succeeded; false otherwise
     */
    public boolean export() {
        // TEXT reaches the default branch and throws, so only PDF and EXCEL can be exported here.
        switch (exportType) {
            case PDF:
                return createPdf(file);
            case EXCEL:
                return FileHelper.saveFile(streamWorkbookAsBytes(), file);
            default:
                throw new IllegalStateException("Invalid export type!");
        }
    }

    /**
     * Getter of target file.
     *
     * @return the target file
     */
    public final File getFile() {
        return file;
    }

    /**
     * Sets the target file.
     *
     * @param file the target file (not necessarily existing)
     */
    public final void setFile(final File file) {
        this.file = file;
    }

    public final ExportTypeEnum getExportType() {
        return exportType;
    }

    public final void setExportType(final ExportTypeEnum exportType) {
        this.exportType = exportType;
    }

    /**
     * Converts the Excel workbook and writes the data into PDF file.
     *
     * @param workbook the Excel workbook to be converted to PDF
     * @param pdfFile the file to which the PDF data will be written
     * @return the document for PDF handling
     * @throws DocumentException if an error occurs in the document
     */
    protected Document convertExcelToPdf(final Workbook workbook, final File pdfFile) throws DocumentException {

        // Returns null when the target file cannot be opened for writing. createPdf treats null as
        // failure.
        Document pdfDocument;
        pdfDocument = new Document();

        try {
            PdfWriter.getInstance(pdfDocument, new FileOutputStream(pdfFile));
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            return null;
        }
        return pdfDocument;
    }

    /**
     * Writes the data in PDF file.
     *
     * @param pdfFile the PDF target file
     * @return true, if the document was prepared in PDF file; false otherwise
     */
    private boolean createPdf(final File pdfFile) {
        // Succeeds as soon as a document has been obtained. Any DocumentException is logged and
        // reported as false.
        try {
            Workbook workbook = prepareExcelWorkbook();
            Document pdfDocument = convertExcelToPdf(workbook, pdfFile);
            if (pdfDocument == null) {
                return false;
            }
        } catch (DocumentException ex) {
            log.error(ex.getMessage(), ex);
            return false;
        }

        return true;
    }

    public int getDone() {
        return done;
    }

    public int getTotal() {
        return total;
    }

    public final void setProgressAction(final Runnable progressAction) {
        this.progressAction = progressAction;
    }

    /**
     * Does nothing when no progress action has been set. Subclasses call it after advancing done.
     */
    protected final void updateProgress() {
        if (progressAction != null) {
            progressAction.run();
        }
    }

}
