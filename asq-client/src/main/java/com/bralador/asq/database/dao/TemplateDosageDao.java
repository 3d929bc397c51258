/*
 * Joins the template-child and sequence contracts for TemplateDosage, adding nothing.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateDosage;

public interface TemplateDosageDao extends TemplateChildDao<TemplateDosage>, EntityWithSequenceDao<TemplateDosage> {

}
