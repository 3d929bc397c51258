/*
 * Binds the generic DAO contract to ServiceTask with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ServiceTask;

public interface ServiceTaskDao extends GenericDao<ServiceTask> {

}
