/*
 * Declares operations on TemplateAnimalType records and extends EntityWithSequenceService. It
 * offers create, which returns a Long, plus update, lookup by id, and listing or deleting with no
 * argument or for a templateId. Only create, update and lookup declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateAnimalType;

import java.util.List;

public interface TemplateAnimalTypeService extends EntityWithSequenceService {

    Long create(TemplateAnimalType record) throws ServiceException;

    void update(TemplateAnimalType record) throws ServiceException;

    List<TemplateAnimalType> getTemplateAnimalTypes();

    List<TemplateAnimalType> getTemplateAnimalTypes(Long templateId);

    TemplateAnimalType getTemplateAnimalType(Long id) throws ServiceException;

    void deleteTemplateAnimalTypes();

    void deleteTemplateAnimalTypes(Long templateId);

}
