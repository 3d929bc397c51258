/*
 * Binds the generic DAO contract to ServicePerson with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ServicePerson;

public interface ServicePersonDao extends GenericDao<ServicePerson> {

}
