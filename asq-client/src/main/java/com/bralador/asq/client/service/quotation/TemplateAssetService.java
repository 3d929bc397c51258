/*
 * Declares operations on TemplateAsset records and extends EntityWithSequenceService. It offers
 * create, which returns a Long, plus update, lookup by id, and listing or deleting with no
 * argument or for a templateId. Only create, update and lookup declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateAsset;

import java.util.List;

public interface TemplateAssetService extends EntityWithSequenceService {

    Long create(TemplateAsset record) throws ServiceException;

    void update(TemplateAsset record) throws ServiceException;

    List<TemplateAsset> getTemplateAssets();

    List<TemplateAsset> getTemplateAssets(Long templateId);

    TemplateAsset getTemplateAsset(Long id) throws ServiceException;

    void deleteTemplateAssets();

    void deleteTemplateAssets(Long templateId);

}
