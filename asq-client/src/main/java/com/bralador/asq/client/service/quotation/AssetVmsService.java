/*
 * Contract for asset VMS instance records and option lookup: it lists instances globally or for a
 * Quotation entity, inserts, deletes all or by customer, and resolves an AssetModel for a named
 * option from one or several VmsInstanceModel objects.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Quotation;

import java.util.List;

public interface AssetVmsService {

	List<AssetVmsInstance> getAssetVmsInstances();

	List<AssetVmsInstance> getAssetVmsInstances(Quotation quotation);

	void deleteAllRecords() throws ServiceException;

	void deleteAssetVmsInstances(Long customerId) throws ServiceException;

	void create(AssetVmsInstance assetVmsInstance) throws ServiceException;

	AssetModel getVmsOption(List<VmsInstanceModel> vmsInstances, String option);

	AssetModel getVmsOption(VmsInstanceModel vmsInstance, String option);
}
