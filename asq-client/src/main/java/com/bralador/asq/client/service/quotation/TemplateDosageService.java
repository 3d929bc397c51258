/*
 * Declares operations on TemplateDosage records and extends EntityWithSequenceService. It offers
 * create, which returns a Long, plus update, lookup by id, and listing or deleting with no
 * argument or for a templateId. Only create, update and lookup declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateDosage;

import java.util.List;

public interface TemplateDosageService extends EntityWithSequenceService {

    Long create(TemplateDosage record) throws ServiceException;

    void update(TemplateDosage record) throws ServiceException;

    List<TemplateDosage> getTemplateDosages();

    List<TemplateDosage> getTemplateDosages(Long templateId);

    TemplateDosage getTemplateDosage(Long id) throws ServiceException;

    void deleteTemplateDosages();

    void deleteTemplateDosages(Long templateId);

}
