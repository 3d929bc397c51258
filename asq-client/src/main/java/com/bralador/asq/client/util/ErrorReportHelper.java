/*
 * Builds ErrorRestModel records for calculation and service failures, stamped with the current
 * time and an error type taken from ErrorTypeEnum; calculation errors also carry the quotation and
 * customer ids.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.enumeration.ErrorTypeEnum;
import com.bralador.asq.rest.model.user.ErrorRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorReportHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorReportHelper.class);

    private static final ErrorReportHelper INSTANCE = new ErrorReportHelper();

    private ErrorReportHelper() {
    }

    /**
     * Gets the ErrorReportHelper instance.
     * 
     * @return the ErrorReportHelper instance.
     */
    public static ErrorReportHelper getInstance() {
        return INSTANCE;
    }

    /**
     * This method is used to create calculation error.
     * 
     * @param quotation
     * @param message
     */
    public static ErrorRestModel createCalculationError(QuotationModel quotation, String message) {
        // Create a custom calculation error log error
        ErrorRestModel error = new ErrorRestModel();
        error.setErrorType(ErrorTypeEnum.CALCULATION.getErrorType());
        error.setErrorMsg(message);
        // The transfer id is preferred over the local id, when present.
        Long quotationId = quotation.getTransferId() != null ? quotation.getTransferId() : quotation.getId();
        error.setQuotationId(NumericUtils.getInt(quotationId));
        final Customer customer = quotation.getCustomer();
        // With a customer object, its transfer id or else its own id is used; without one, the
        // quotation's stored customer id is used instead.
        Long customerId = customer != null ? (customer.getTransferId() != null ? customer.getTransferId() : customer.getId()) : quotation.getCustomerId();
        error.setCustomerId(NumericUtils.getInt(customerId));
        error.setCreated(new Date());
        return error;
    }

    public static ErrorRestModel createServiceError(String message) {
        // Create a service error log error
        ErrorRestModel error = new ErrorRestModel();
        // Service errors carry only a type, a message and a timestamp, with no quotation or
        // customer ids.
        error.setErrorType(ErrorTypeEnum.SERVICE.getErrorType());
        error.setErrorMsg(message);
        error.setCreated(new Date());
        return error;
    }
}
