/*
 * Binds the generic DAO contract to Role with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Role;

public interface RoleDao extends GenericDao<Role> {

}
