/*
 * Declares operations on TemplatePlantParameter records and extends EntityWithSequenceService. It
 * offers create, which returns a Long, plus update, lookup by id, and listing or deleting either
 * with no argument or for a templateId. Only create, update and the id lookup declare
 * ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplatePlantParameter;

import java.util.List;

public interface TemplatePlantParameterService extends EntityWithSequenceService {

    Long create(TemplatePlantParameter record) throws ServiceException;

    void update(TemplatePlantParameter record) throws ServiceException;

    List<TemplatePlantParameter> getTemplatePlantParameters();

    List<TemplatePlantParameter> getTemplatePlantParameters(Long templateId);

    TemplatePlantParameter getTemplatePlantParameter(Long id) throws ServiceException;

    void deleteTemplatePlantParameters();

    void deleteTemplatePlantParameters(Long templateId);

}
