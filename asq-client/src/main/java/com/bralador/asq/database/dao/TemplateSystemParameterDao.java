/*
 * Joins the template-child and sequence contracts for TemplateSystemParameter without declaring
 * members of its own.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateSystemParameter;

public interface TemplateSystemParameterDao extends
        TemplateChildDao<TemplateSystemParameter>, EntityWithSequenceDao<TemplateSystemParameter> {

}
