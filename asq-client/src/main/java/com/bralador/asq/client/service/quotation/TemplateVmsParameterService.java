/*
 * Declares operations on TemplateVmsParameter records and extends EntityWithSequenceService. It
 * offers create, which returns a Long, plus update, lookup by id, and listing or deleting either
 * with no argument or for a templateId. Only create, update and lookup declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateVmsParameter;

import java.util.List;

public interface TemplateVmsParameterService extends EntityWithSequenceService {

    Long create(TemplateVmsParameter record) throws ServiceException;

    void update(TemplateVmsParameter record) throws ServiceException;

    List<TemplateVmsParameter> getTemplateVmsParameters();

    List<TemplateVmsParameter> getTemplateVmsParameters(Long templateId);

    TemplateVmsParameter getTemplateVmsParameter(Long id) throws ServiceException;

    void deleteTemplateVmsParameters();

    void deleteTemplateVmsParameters(Long templateId);

}
