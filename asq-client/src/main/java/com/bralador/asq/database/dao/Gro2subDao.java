/*
 * Data access for Gro2sub records: the GenericDao operations plus a deleteAllRecord method that
 * takes no arguments.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Gro2sub;

public interface Gro2subDao extends GenericDao<Gro2sub> {

    void deleteAllRecord();
}
