/*
 * Generic DAO for QuotationType adding a lookup of types for a given QuotationStyle entity.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;

import java.util.List;

public interface TypeDao extends GenericDao<QuotationType> {

    List<QuotationType> getTypesForStyle(QuotationStyle style);

}
