/*
 * Data access for Publish records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Publish;

public interface PublishDao extends GenericDao<Publish> {

}
