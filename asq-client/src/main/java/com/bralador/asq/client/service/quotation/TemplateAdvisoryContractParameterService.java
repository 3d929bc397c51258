/*
 * Declares operations on TemplateAdvisoryContractParameter records and extends
 * EntityWithSequenceService. It offers create, which returns a Long, plus update, lookup by id,
 * and listing or deleting either with no argument or for a templateId. Only create, update and the
 * id lookup declare ServiceException, so the list and delete methods throw no checked exception.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateAdvisoryContractParameter;

import java.util.List;

public interface TemplateAdvisoryContractParameterService extends EntityWithSequenceService {

    Long create(TemplateAdvisoryContractParameter record) throws ServiceException;

    void update(TemplateAdvisoryContractParameter record) throws ServiceException;

    List<TemplateAdvisoryContractParameter> getTemplateAdvisoryContractParameters();

    List<TemplateAdvisoryContractParameter> getTemplateAdvisoryContractParameters(Long templateId);

    TemplateAdvisoryContractParameter getTemplateAdvisoryContractParameter(Long id) throws ServiceException;

    void deleteTemplateAdvisoryContractParameters();

    void deleteTemplateAdvisoryContractParameters(Long templateId);

}
