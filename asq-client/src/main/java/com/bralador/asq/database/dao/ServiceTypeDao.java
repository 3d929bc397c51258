/*
 * Binds the generic DAO contract to ServiceType with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ServiceType;

public interface ServiceTypeDao extends GenericDao<ServiceType> {

}
