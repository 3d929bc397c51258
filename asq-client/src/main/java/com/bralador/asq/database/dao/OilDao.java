/*
 * Data access for Oil records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Oil;

public interface OilDao extends GenericDao<Oil> {

}
