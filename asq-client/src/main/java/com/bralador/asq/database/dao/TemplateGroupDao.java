/*
 * Joins the template-child and sequence contracts for TemplateGroup, adding nothing.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateGroup;

public interface TemplateGroupDao extends TemplateChildDao<TemplateGroup>, EntityWithSequenceDao<TemplateGroup> {

}
