/*
 * Declares operations on TemplateSfc records and extends EntityWithSequenceService. It offers
 * create, which returns a Long, plus update, lookup by id, and listing or deleting with no
 * argument or for a templateId. Only create, update and lookup declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateSfc;

import java.util.List;

public interface TemplateSfcService extends EntityWithSequenceService {

    Long create(TemplateSfc record) throws ServiceException;

    void update(TemplateSfc record) throws ServiceException;

    List<TemplateSfc> getTemplateSfcs();

    List<TemplateSfc> getTemplateSfcs(Long templateId);

    TemplateSfc getTemplateSfc(Long id) throws ServiceException;

    void deleteTemplateSfcs();

    void deleteTemplateSfcs(Long templateId);

}
