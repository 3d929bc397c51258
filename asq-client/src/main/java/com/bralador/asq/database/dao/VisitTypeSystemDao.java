/*
 * Generic DAO for VisitTypeSystem with two single-row lookup overloads.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.VisitTypeSystem;

public interface VisitTypeSystemDao extends GenericDao<VisitTypeSystem> {

    VisitTypeSystem getVisitTypeSystem(Long systemPk, Long visitTypePk);

    /**
     * Here visitTypePk comes first, the reverse of the two-argument overload's order.
     */
    VisitTypeSystem getVisitTypeSystem(Long visitTypePk, Long systemPk, Long unitPk);

}
