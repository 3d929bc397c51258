/*
 * Typed snapshot service for SnapshotMaintenanceVisit records. It adds an unfiltered read and a
 * five-value lookup by snapshotId, unit, id, ordnum and parent.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.snapshot.SnapshotMaintenanceVisit;

import java.util.List;

public interface SnapshotMaintenanceVisitService extends EntitySnapshotService<SnapshotMaintenanceVisit>, EntityWithSequenceService {
	
	/**
	 * The only method here that returns a single VisitType rather than a list. It is also the only
	 * one that declares no ServiceException.
	 */
	VisitType getVisitType(Long snapshotId);

	List<SnapshotMaintenanceVisit> getSnapshotData() throws ServiceException;
	
	List<SnapshotMaintenanceVisit> getSnapshotDataByPk(Long snapshotId, Long unit, Long id, Integer ordnum, Integer parent) throws ServiceException;
}
