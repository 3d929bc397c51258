/*
 * Data access for LinerParameterValue records, plus an int-returning deletion by liner id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.LinerParameterValue;

public interface LinerParameterValueDao extends GenericDao<LinerParameterValue> {

    int deleteByLinerId(Long linerId);
}
