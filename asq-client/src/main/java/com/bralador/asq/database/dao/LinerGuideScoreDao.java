/*
 * Data access for LinerGuideScore records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.LinerGuideScore;

public interface LinerGuideScoreDao extends GenericDao<LinerGuideScore> {

}
