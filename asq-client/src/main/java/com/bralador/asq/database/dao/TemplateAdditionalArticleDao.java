/*
 * Joins the template-child and sequence contracts for TemplateAdditionalArticle without declaring
 * members of its own.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateAdditionalArticle;

public interface TemplateAdditionalArticleDao extends
        TemplateChildDao<TemplateAdditionalArticle>, EntityWithSequenceDao<TemplateAdditionalArticle> {

}
