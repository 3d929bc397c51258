/*
 * Declares operations on TemplateDetergent records and extends EntityWithSequenceService. It
 * offers create, which returns a Long, plus update, lookup by id, and listing or deleting with no
 * argument or for a templateId, plus updateMissingDilutionRates. Only create, update, lookup and
 * updateMissingDilutionRates declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateDetergent;

import java.util.List;

public interface TemplateDetergentService extends EntityWithSequenceService {

    Long create(TemplateDetergent record) throws ServiceException;

    void update(TemplateDetergent record) throws ServiceException;

    List<TemplateDetergent> getTemplateDetergents();

    List<TemplateDetergent> getTemplateDetergents(Long templateId);

    TemplateDetergent getTemplateDetergent(Long id) throws ServiceException;

    void deleteTemplateDetergents();

    void deleteTemplateDetergents(Long templateId);

    void updateMissingDilutionRates() throws ServiceException;
}
