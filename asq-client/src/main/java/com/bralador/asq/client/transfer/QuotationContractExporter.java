/*
 * Downloads the contract document stored for a quotation and writes its bytes to a local file. The
 * quotation is identified by its transfer id, taken from the criteria model or otherwise looked up
 * through QuotationService from the quotation id. Criteria can be passed to the constructor or set
 * later, but export returns false until both the file and the criteria are present.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Export contract quotation.
 *
 */
@Slf4j
public class QuotationContractExporter {

  private final File file;
  private final UserDataService userDataService;
  private final QuotationService quotationService;
  /**
   * Passed to the contract lookup and never read here.
   */
  private final ExecutionResult exportResult = new ExecutionResult();
  @Setter
  private QuotationModel quotationCriteria;

  //-------------------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------------------
  public QuotationContractExporter(File file) {
    this.file = file;
    userDataService = ApplicationContext.getBean(UserDataService.class);
    quotationService = ApplicationContext.getBean(QuotationService.class);
  }

  public QuotationContractExporter(File file, QuotationModel quotationCriteria) {
    this(file);
    this.quotationCriteria = quotationCriteria;
  }

  //-----------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------
  public boolean export() {
    if (file != null && quotationCriteria != null) {
      try {
        Optional<QuotationUploadContractRestModel> quotationContract = userDataService.getQuotationContract(exportResult, NumericUtils.getInt(getTransferId()));
        // A missing contract and empty content both count as failure, and no file is written in
        // either case.
        if (quotationContract.isEmpty()) return false;
        byte[] content = quotationContract.get().getContent();
        if (content == null || content.length == 0) return false;
        // Creates the file or overwrites any existing content.
        Files.write(file.toPath(), content);
        return true;
      } catch (Exception exception) {
        log.error(exception.getMessage(), exception);
      }
    }
    return false;
  }

  //-------------------------------------------------------------------------
  // Private stuff
  //-------------------------------------------------------------------------
  private Long getTransferId() throws ServiceException {
    // A transfer id already on the criteria skips the service call.
    if (quotationCriteria.getTransferId() != null) {
      return quotationCriteria.getTransferId();
    }
    return quotationService.getQuotationTransferIdById(quotationCriteria.getId());
  }
}
