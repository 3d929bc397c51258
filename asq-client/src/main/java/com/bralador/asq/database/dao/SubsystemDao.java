/*
 * Binds the generic DAO contract to Subsystem with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Subsystem;

public interface SubsystemDao extends GenericDao<Subsystem> {

}
