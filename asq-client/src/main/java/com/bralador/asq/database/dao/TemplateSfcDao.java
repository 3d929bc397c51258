/*
 * Joins the template-child and sequence contracts for TemplateSfc, adding nothing.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateSfc;

public interface TemplateSfcDao extends TemplateChildDao<TemplateSfc>, EntityWithSequenceDao<TemplateSfc> {

}
