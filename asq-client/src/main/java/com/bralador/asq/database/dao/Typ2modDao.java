/*
 * Generic DAO for Typ2mod adding a method that deletes all records.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Typ2mod;

public interface Typ2modDao extends GenericDao<Typ2mod> {

    void deleteAllRecord();

}
