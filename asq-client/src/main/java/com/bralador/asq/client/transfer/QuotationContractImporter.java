/*
 * Uploads a local file as the contract document of a quotation. doImportFile reads the file bytes,
 * builds an upload model keyed by the quotation's transfer id, and sends it through
 * UserDataService, recording the uploaded file name on the criteria model on success. The criteria
 * must be set through the setter before the import runs, because both the transfer id lookup and
 * the file name update depend on it.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.FileSystemService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.File;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Import contract quotation.
 *
 */
@Slf4j
public class QuotationContractImporter extends FileImporter {

  public static final long MAX_FILE_SIZE = 4194304L;

  @Setter
  private QuotationModel quotationCriteria;
  /**
   * Holds the last model built for upload, including the file content, so callers can read it
   * after the import.
   */
  @Getter
  private QuotationUploadContractRestModel uploadContractRestModel;

  private final FileSystemService fileSystemService;
  private final UserDataService userDataService;
  private final QuotationService quotationService;

  //-------------------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------------------
  public QuotationContractImporter(File file) {
    super(file);
    this.fileSystemService = ApplicationContext.getBean(FileSystemService.class);
    this.userDataService = ApplicationContext.getBean(UserDataService.class);
    this.quotationService = ApplicationContext.getBean(QuotationService.class);
  }

  //-----------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------
  @Override
  protected void doValidation() {
    // No checks run before import, so validation always reports success.
    validationResult.setSuccessful(true);
  }

  @Override
  protected void doImportFile() {
    try {
      byte[] content = fileSystemService.readFileAsByteArray(file.getAbsolutePath());
      // The transfer id is resolved first; if it comes from the criteria, QuotationService is not
      // called.
      uploadContractRestModel = QuotationUploadContractRestModel.builder()
          .quotationId(NumericUtils.getInt(getTransferId()))
          .fileName(file.getName())
          .content(content)
          .build();

      // The service receives importResult, and success is not set in this method.
      userDataService.saveQuotationContract(importResult, uploadContractRestModel);
      // Runs only if the save call returns normally, leaving the file name on the criteria for the
      // caller.
      quotationCriteria.setUploadContractFileName(uploadContractRestModel.getFileName());
    } catch (Exception exception) {
      log.error(exception.getMessage(), exception);
      quotationCriteria.setUploadContractFileName(null);
      importResult.setSuccessful(false);
    }
  }

  //-------------------------------------------------------------------------
  // Private stuff
  //-------------------------------------------------------------------------
  private Long getTransferId() throws ServiceException {
    if (quotationCriteria.getTransferId() != null) {
      return quotationCriteria.getTransferId();
    }
    return quotationService.getQuotationTransferIdById(quotationCriteria.getId());
  }
}
