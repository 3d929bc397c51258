/*
 * Declares operations on TemplateLinerGuideData records and extends EntityWithSequenceService. It
 * offers create, which returns a Long, plus update, lookup by id, and listing, through the
 * getTemplateLinerGuideDataList methods, or deleting with no argument or for a templateId. Only
 * create, update and lookup declare ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateLinerGuideData;

import java.util.List;

public interface TemplateLinerGuideDataService extends EntityWithSequenceService {

    Long create(TemplateLinerGuideData record) throws ServiceException;

    void update(TemplateLinerGuideData record) throws ServiceException;

    List<TemplateLinerGuideData> getTemplateLinerGuideDataList();

    List<TemplateLinerGuideData> getTemplateLinerGuideDataList(Long templateId);

    TemplateLinerGuideData getTemplateLinerGuideData(Long id) throws ServiceException;

    void deleteTemplateLinerGuideData();

    void deleteTemplateLinerGuideData(Long templateId);

}
