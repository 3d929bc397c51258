/*
 * Joins the template-child and sequence contracts for TemplateAnimalType, adding no members.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateAnimalType;

public interface TemplateAnimalTypeDao extends
        TemplateChildDao<TemplateAnimalType>, EntityWithSequenceDao<TemplateAnimalType> {

}
