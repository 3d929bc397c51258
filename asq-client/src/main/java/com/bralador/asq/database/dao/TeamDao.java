/*
 * Binds the generic DAO contract to Team with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Team;

public interface TeamDao extends GenericDao<Team> {

}
