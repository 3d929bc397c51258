package com.bralador.asq.client.transfer;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.ServiceException;

import java.io.File;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Row;

/**
 * Base class for model file import.
 *
 */
@Slf4j
public class FileImporter {

    /** Import target file. */
    protected final File file;

    /** Validation result. */
    protected final ExecutionResult validationResult = new ExecutionResult();

    /** Import result. */
    protected final ExecutionResult importResult = new ExecutionResult();

    /** Resource bundle. */
    protected ResourceBundle resourceBundle;

    /** Processed progress count. */
    protected int done;

    /** Total progress count. */
    protected int total;

    /** Flags whether the validation has been invoked. */
    private boolean validated;

    /** Progress action. */
    private Runnable progressAction;

    /**
     * Initializes a new instance of the {@link FileImporter} class.
     *
     * @param file the source file
     */
    public FileImporter(final File file) {
        this.file = file;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    public final File getFile() {
        return file;
    }

    /**
     * Validates the file if it contains correct data. In case of error the returned result records the
     * reports of errors; in case of successful validation no error is recorded.
     * @return the validation result
     */
    public final ExecutionResult validate() {
        log.debug("calling validate()...");
        // Validation stage has been invoked
        validated = true;
        // The flag is set before doValidation runs, so importFile does not validate again even if
        // doValidation throws. Repeated calls write into the same validationResult instance.
        doValidation();
        return validationResult;
    }

    /**
     * Performs the validation of data. Should be overwritten by descendants.
     */
    protected void doValidation() {

    }

    /**
     * Imports the model from the specified file.
     *
     * @return operation result
     */
    public final ExecutionResult importFile() {
        log.debug("calling importFile()...");
        // Import can be performed only after successful validation
        if (!validated) {
            validate();
        }

        // A failed validation marks the import as failed and doImportFile is never called.
        if (!validationResult.isSuccessful()) {
            importResult.setSuccessful(false);
            return importResult;
        }

        doImportFile();
        return importResult;
    }

    /**
     * Performs the data import. Should be overridden by descendants. The default implementation does nothing!
     */
    protected void doImportFile() {

    }

    /**
     * An empty hook that subclasses may override.
     */
    protected void prepareImport() throws ServiceException {

    }

    /**
     * Only the first sheet row, index 0, counts as the header.
     */
    protected boolean isHeaderRow(final Row row) {
        return row.getRowNum() == 0;
    }

    public final int getDone() {
        return done;
    }

    public final int getTotal() {
        return total;
    }

    public final void setProgressAction(final Runnable progressAction) {
        this.progressAction = progressAction;
    }

    protected final void updateProgress() {
        if (progressAction != null) {
            progressAction.run();
        }
    }

}
