/*
 * Declares operations on TemplateAssetVmsInstance records and extends EntityWithSequenceService.
 * It offers create, which returns a Long, plus update, lookup by id, and listing or deleting
 * either with no argument or for a templateId. Only create, update and the id lookup declare
 * ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateAssetVmsInstance;

import java.util.List;

public interface TemplateAssetVmsInstanceService extends EntityWithSequenceService {

    Long create(TemplateAssetVmsInstance record) throws ServiceException;

    void update(TemplateAssetVmsInstance record) throws ServiceException;

    List<TemplateAssetVmsInstance> getTemplateAssetVmsInstances();

    List<TemplateAssetVmsInstance> getTemplateAssetVmsInstances(Long templateId);

    TemplateAssetVmsInstance getTemplateAssetVmsInstance(Long id) throws ServiceException;

    void deleteTemplateAssetVmsInstances();

    void deleteTemplateAssetVmsInstances(Long templateId);

}
