/*
 * Service for the Snapshot header records themselves. Beyond the generic contract, it creates a
 * snapshot from a Quotation and writes a QuotationModel's data under a given snapshot id. It reads
 * snapshots by id, by primary key or by amendment count, and fills a list of quotations from
 * snapshot data. It also updates the transfer id stored for a quotation.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.snapshot.Snapshot;

import java.util.List;

public interface SnapshotService extends EntitySnapshotService<Snapshot>, EntityWithSequenceService {
	
	/**
	 * Returns a Long and, unlike the other methods here, declares no ServiceException.
	 */
	Long insertSnapshotFromQuotation(Quotation quotation);
	
	void insertSnapshotDataFromQuotation(Long snapshotId, QuotationModel quotationModel) throws ServiceException;
	
	Snapshot getSnapshotDataById(Long snapshotId) throws ServiceException;
	
	List<Snapshot> getSnapshotDataByAmendmentCount(Long dataId, boolean first) throws ServiceException;
	
	void fillQuotationWithSnapshotData(Long qutotationId, List<Quotation> quotations, boolean recurring) throws ServiceException;

	List<Snapshot> getSnapshotData() throws ServiceException;

	List<Snapshot> getSnapshotDataByPk(Long snapshotId) throws ServiceException;

	void updateTransferId(Long quotationId, Long transferId) throws ServiceException;
}
