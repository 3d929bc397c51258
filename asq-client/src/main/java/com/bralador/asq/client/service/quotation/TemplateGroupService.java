/*
 * Declares operations on TemplateGroup records and extends EntityWithSequenceService. It offers
 * create, which returns a Long, plus update, lookup by id, and listing or deleting with no
 * argument or for a templateId. Only create, update and lookup declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateGroup;

import java.util.List;

public interface TemplateGroupService extends EntityWithSequenceService {

    Long create(TemplateGroup record) throws ServiceException;

    void update(TemplateGroup record) throws ServiceException;

    List<TemplateGroup> getTemplateGroups();

    List<TemplateGroup> getTemplateGroups(Long templateId);

    TemplateGroup getTemplateGroup(Long id) throws ServiceException;

    void deleteTemplateGroups();

    void deleteTemplateGroups(Long templateId);

}
