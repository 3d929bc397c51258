/*
 * Contract for a quotation's liner guide herd standard deviations: list or delete them by
 * quotation id, create one, or delete every record. It extends EntityWithSequenceService.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationLinerGuideHerdStandardDeviation;

import java.util.List;

public interface QuotationLinerGuideHerdStandardDeviationService extends EntityWithSequenceService {
    List<QuotationLinerGuideHerdStandardDeviation> getQuotationLinerGuideHerdStandardDeviations(final Long quotationId)
            throws ServiceException;
    void create(final QuotationLinerGuideHerdStandardDeviation record) throws ServiceException;
    void deleteAllRecords() throws ServiceException;
    void deleteQuotationLinerGuideHerdStandardDeviations(final Long quotationId) throws ServiceException;
}
