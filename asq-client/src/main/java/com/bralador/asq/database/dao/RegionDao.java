/*
 * Binds the generic DAO contract to Region with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Region;

public interface RegionDao extends GenericDao<Region> {

}
