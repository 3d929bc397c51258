/*
 * Binds the generic DAO contract to Towel with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Towel;

public interface TowelDao extends GenericDao<Towel> {

}
