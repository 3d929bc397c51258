/*
 * Contract for liner guide data stored per quotation. It can read all of a quotation's data or
 * only one parameter type, save a list for a quotation and type, create one entry, or delete by
 * quotation or entirely. The typed read and the save declare no checked exception.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;

import java.util.List;

public interface QuotationLinerGuideDataService {
    List<QuotationLinerGuideData> getQuotationLinerGuideData(final Long quotationId) throws ServiceException;

    List<QuotationLinerGuideData> getQuotationLinerGuideData(final Long quotationId, final LinerGuideParameterTypeEnum linerGuideParameterType);

    void saveQuotationLinerGuideData(final Long quotationId, final LinerGuideParameterTypeEnum linerGuideParameterType,
                                     final List<QuotationLinerGuideData> quotationLinerGuideData);

    void deleteAllRecords() throws ServiceException;

    void deleteQuotationLinerGuideData(final Long quotationId) throws ServiceException;

    void create(final QuotationLinerGuideData quotationLinerGuideData) throws ServiceException;
}
