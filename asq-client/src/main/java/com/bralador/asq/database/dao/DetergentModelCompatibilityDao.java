/*
 * Data access for DetergentModelCompatibility records: the GenericDao operations plus a
 * deleteAllRecord method that takes no arguments.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DetergentModelCompatibility;

public interface DetergentModelCompatibilityDao extends GenericDao<DetergentModelCompatibility> {

    void deleteAllRecord();
}
