/*
 * Generic DAO for Sfc adding a list lookup by Component and a single-row lookup by system,
 * component and quotation keys.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Sfc;

import java.util.List;

public interface SfcDao extends GenericDao<Sfc> {

    List<Sfc> getSfcsForComponentInQuotation(Component component);

    Sfc getSfc(Long systemId, Long componentId, Long quotationPk);
}
