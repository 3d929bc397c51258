/*
 * Declares how Sfc records are created, updated and looked up: by id, by a component, service task
 * and part triple, all at once, or for an asset.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Sfc;

import java.util.List;

public interface SfcService {

	void create(Sfc record) throws ServiceException;

	void update(Sfc record) throws ServiceException;

	Sfc getSfc(Long id) throws ServiceException;

	/**
	 * Looks a record up by three ids together instead of by its own id.
	 */
	Sfc getSfc(Long componentId, Long serviceTaskId, Long partId) throws ServiceException;

	List<Sfc> getSfcs();

	List<Sfc> getSfcs(AssetModel assetModel);
}
