/*
 * Declares access to Currency records using only the inherited GenericDao operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Currency;

public interface CurrencyDao extends GenericDao<Currency>{
}
