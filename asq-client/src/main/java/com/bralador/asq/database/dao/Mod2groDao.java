/*
 * Data access for Mod2gro records: the GenericDao operations plus a deleteAllRecord method that
 * takes no arguments.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Mod2gro;

public interface Mod2groDao extends GenericDao<Mod2gro> {

    void deleteAllRecord();
}
