/*
 * Declares access to Dealership records using only the inherited GenericDao operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Dealership;

public interface DealershipDao extends GenericDao<Dealership> {
}
