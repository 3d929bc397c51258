/*
 * Binds the generic DAO contract to QuotationSystem with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationSystem;

public interface SystemDao extends GenericDao<QuotationSystem> {

}
