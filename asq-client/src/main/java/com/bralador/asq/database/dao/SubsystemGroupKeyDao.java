/*
 * Binds the generic DAO contract to SubsystemGroupKey with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.SubsystemGroupKey;

public interface SubsystemGroupKeyDao extends GenericDao<SubsystemGroupKey> {

}
