/*
 * Generic DAO for Sty2typ adding a method that deletes all records.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Sty2typ;

public interface Sty2typDao extends GenericDao<Sty2typ> {

    void deleteAllRecord();

}
