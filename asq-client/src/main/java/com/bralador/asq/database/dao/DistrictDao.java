/*
 * Data access for District records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.District;

public interface DistrictDao extends GenericDao<District> {

}
