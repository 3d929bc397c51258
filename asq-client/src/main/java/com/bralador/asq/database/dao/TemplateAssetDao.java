/*
 * Joins the template-child and sequence contracts for TemplateAsset, adding nothing.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateAsset;

public interface TemplateAssetDao extends TemplateChildDao<TemplateAsset>, EntityWithSequenceDao<TemplateAsset> {

}
