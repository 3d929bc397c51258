/*
 * Joins the template-child and sequence contracts for TemplateLinerGuideData without declaring
 * members of its own.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateLinerGuideData;

public interface TemplateLinerGuideDataDao extends
        TemplateChildDao<TemplateLinerGuideData>, EntityWithSequenceDao<TemplateLinerGuideData> {

}
