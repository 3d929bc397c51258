/*
 * Contract for groupings: list the subsystem groups for a QuotationModel, load one Grouping by id,
 * and build SubsystemGroupHolder objects from given groups and a selected Model.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.SubsystemGroupHolder;

import java.util.List;

public interface GroupService {

	List<Grouping> getSubsystemGroups(QuotationModel quotationModel);

	Grouping getGrouping(Long id) throws ServiceException;

	List<SubsystemGroupHolder> getSubsystemGroupHolders(List<Grouping> quotationGroups, Model selectedModel);
}
