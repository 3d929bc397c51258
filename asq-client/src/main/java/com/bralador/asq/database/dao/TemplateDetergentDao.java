package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TemplateDetergent;

/**
 * Adds updateMissingDilutionRates, which returns an int, to the template child operations.
 */
public interface TemplateDetergentDao extends
        TemplateChildDao<TemplateDetergent>, EntityWithSequenceDao<TemplateDetergent> {

    /**
     * Updates the dilution rate of {@link TemplateDetergent} with a missing dilution rate value.
     */
    int updateMissingDilutionRates();
}
