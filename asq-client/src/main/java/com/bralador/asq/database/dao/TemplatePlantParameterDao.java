/*
 * Joins the template-child and sequence contracts for TemplatePlantParameter, adding no members.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplatePlantParameter;

public interface TemplatePlantParameterDao extends TemplateChildDao<TemplatePlantParameter>, EntityWithSequenceDao<TemplatePlantParameter> {

}
