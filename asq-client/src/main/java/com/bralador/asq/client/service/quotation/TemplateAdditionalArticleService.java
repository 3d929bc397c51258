/*
 * Declares operations on TemplateAdditionalArticle records and extends EntityWithSequenceService.
 * It offers create, which returns a Long, plus update, lookup by id, and listing or deleting
 * either with no argument or for a templateId. Only create, update and the id lookup declare
 * ServiceException.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.TemplateAdditionalArticle;

import java.util.List;

public interface TemplateAdditionalArticleService extends EntityWithSequenceService {

    Long create(TemplateAdditionalArticle record) throws ServiceException;

    void update(TemplateAdditionalArticle record) throws ServiceException;

    List<TemplateAdditionalArticle> getTemplateAdditionalArticles();

    List<TemplateAdditionalArticle> getTemplateAdditionalArticles(Long templateId);

    TemplateAdditionalArticle getTemplateAdditionalArticle(Long id) throws ServiceException;

    void deleteTemplateAdditionalArticles();

    void deleteTemplateAdditionalArticles(Long templateId);

}
