/*
 * Joins the template-child and sequence contracts for TemplateAdvisoryContractParameter, adding no
 * members; all behavior comes from those two contracts.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateAdvisoryContractParameter;

public interface TemplateAdvisoryContractParameterDao extends
        TemplateChildDao<TemplateAdvisoryContractParameter>, EntityWithSequenceDao<TemplateAdvisoryContractParameter> {

}
