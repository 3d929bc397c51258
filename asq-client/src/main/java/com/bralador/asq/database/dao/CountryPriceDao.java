/*
 * Declares GenericDao access to Price entities, the same entity DealerPriceDao uses, with a delete
 * of all records.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Price;

public interface CountryPriceDao extends GenericDao<Price>{
    public void deleteAllRecords();
}
