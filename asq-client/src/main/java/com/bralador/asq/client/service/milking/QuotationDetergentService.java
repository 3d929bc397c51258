/*
 * Contract for detergents attached to quotations: list or delete them by quotation id, delete
 * every record, create one, and fill in missing dilution rates across stored records.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.util.List;

public interface QuotationDetergentService {
    List<QuotationDetergent> getQuotationDetergents(final Long quotationId) throws ServiceException;

    void deleteAllRecords() throws ServiceException;

    void deleteQuotationDetergents(final Long quotationId) throws ServiceException;

    void create(final QuotationDetergent record) throws ServiceException;

    void updateMissingDilutionRates() throws ServiceException;
}
