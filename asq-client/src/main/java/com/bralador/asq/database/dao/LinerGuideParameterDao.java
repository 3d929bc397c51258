/*
 * Data access for LinerGuideParameter records, adding a list of all records that share an Integer
 * parameter type.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.LinerGuideParameter;

import java.util.List;

public interface LinerGuideParameterDao extends GenericDao<LinerGuideParameter> {

    List<LinerGuideParameter> findByParameterType(Integer parameterType);

}
