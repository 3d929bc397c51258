/*
 * Data access for Grouping records, adding model-based subsystem group queries.
 * getSubsystemGroupHolders takes a Grouping list and a Model, the same types that
 * getSubsystemGroupsForModel returns and accepts.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.SubsystemGroupHolder;

import java.util.List;

public interface GroupingDao extends GenericDao<Grouping> {

    List<Grouping> getSubsystemGroupsForModel(Model model);

    List<SubsystemGroupHolder> getSubsystemGroupHolders(List<Grouping> subsystemGroups, Model model);
}
