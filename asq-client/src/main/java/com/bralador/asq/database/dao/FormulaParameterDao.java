/*
 * Data access for FormulaParameter records, plus lookup of one record by its parameter key string.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.FormulaParameter;

public interface FormulaParameterDao extends GenericDao<FormulaParameter> {

    FormulaParameter findByParameterKey(String parameterKey);
}
