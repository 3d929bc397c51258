/*
 * Generic DAO for QuotationStyle adding a lookup of styles by system id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationStyle;

import java.util.List;

public interface StyleDao extends GenericDao<QuotationStyle> {

    List<QuotationStyle> getStylesForSystem(Long systemId);

}
