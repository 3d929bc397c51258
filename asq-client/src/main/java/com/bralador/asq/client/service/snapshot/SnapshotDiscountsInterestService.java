/*
 * Typed snapshot service for SnapshotDiscountsInterest records. It adds to the generic contract a
 * read of every record and a lookup narrowed by snapshotId and an Integer ordnum.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotDiscountsInterest;

import java.util.List;

public interface SnapshotDiscountsInterestService extends EntitySnapshotService<SnapshotDiscountsInterest>, EntityWithSequenceService {
	
	List<SnapshotDiscountsInterest> getSnapshotData() throws ServiceException;
	
	List<SnapshotDiscountsInterest> getSnapshotDataByPk(Long snapshotId, Integer ordnum) throws ServiceException;
}
