/*
 * Contract for asset records: list all of them or those of one quotation, insert one, and delete
 * either all records or those of one customer.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Asset;

import java.util.List;

public interface AssetService {

	List<Asset> getAllRecords() throws ServiceException;

	List<Asset> getAssets(Long quotationId) throws ServiceException;

	void deleteAllRecords() throws ServiceException;

	void deleteAssets(Long customerId) throws ServiceException;

	void create(Asset asset) throws ServiceException;
}
