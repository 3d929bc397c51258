/*
 * Declares Country lookups by country code or by short name, each returning one record.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Country;

public interface CountryDao extends GenericDao<Country>{
    public Country findByCountryCode(String countryCode);
    public Country findByShortName(String shortName);
}
