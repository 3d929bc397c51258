/*
 * Joins the template-child and sequence contracts for TemplateVmsParameter, adding no members.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateVmsParameter;

public interface TemplateVmsParameterDao extends
        TemplateChildDao<TemplateVmsParameter>, EntityWithSequenceDao<TemplateVmsParameter> {

}
