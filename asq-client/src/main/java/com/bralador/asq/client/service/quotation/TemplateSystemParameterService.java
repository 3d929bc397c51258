/*
 * Declares operations on TemplateSystemParameter records and extends EntityWithSequenceService. It
 * offers create, which returns a Long, plus update, lookup by id, and listing or deleting either
 * with no argument or for a templateId. Only create, update and the id lookup declare
 * ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateSystemParameter;

import java.util.List;

public interface TemplateSystemParameterService extends EntityWithSequenceService {

    Long create(TemplateSystemParameter record) throws ServiceException;

    void update(TemplateSystemParameter record) throws ServiceException;

    List<TemplateSystemParameter> getTemplateSystemParameters();

    List<TemplateSystemParameter> getTemplateSystemParameters(Long templateId);

    TemplateSystemParameter getTemplateSystemParameter(Long id) throws ServiceException;

    void deleteTemplateSystemParameters();

    void deleteTemplateSystemParameters(Long templateId);

}
