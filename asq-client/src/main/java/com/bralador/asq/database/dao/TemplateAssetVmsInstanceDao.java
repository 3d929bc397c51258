/*
 * Joins the template-child and sequence contracts for TemplateAssetVmsInstance without declaring
 * members of its own.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateAssetVmsInstance;

public interface TemplateAssetVmsInstanceDao extends TemplateChildDao<TemplateAssetVmsInstance>, EntityWithSequenceDao<TemplateAssetVmsInstance> {

}
