/*
 * Typed snapshot service for SnapshotVisitTask records. It adds a read by snapshotId and a visit
 * id, an unfiltered read, and the widest lookup in this package.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;

import java.util.List;

public interface SnapshotVisitTaskService extends EntitySnapshotService<SnapshotVisitTask>, EntityWithSequenceService {
	List<SnapshotVisitTask> getSnapshotDataByVisitId(Long snapshotId, Long id) throws ServiceException;
	
	List<SnapshotVisitTask> getSnapshotData() throws ServiceException;
	
	/**
	 * All ten key values are Long and are positional, so swapping adjacent ids such as linkId and
	 * groupLinkId would compile but query the wrong columns.
	 */
	List<SnapshotVisitTask> getSnapshotDataByPk(Long snapshotId, Long unit, Long id, Long assetId, Long groupId, Long entityId, Long partId, Long linkId, Long groupLinkId, Long itemlinkId) throws ServiceException;
}
