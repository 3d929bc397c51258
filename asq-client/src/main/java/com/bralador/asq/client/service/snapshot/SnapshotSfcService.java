/*
 * Typed snapshot service for SnapshotSfc records. It adds to the generic contract an unfiltered
 * read and a lookup keyed by snapshotId, groupId, entityId and ordnum.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotSfc;

import java.util.List;

public interface SnapshotSfcService extends EntitySnapshotService<SnapshotSfc>, EntityWithSequenceService {
	
	List<SnapshotSfc> getSnapshotData() throws ServiceException;
	
	List<SnapshotSfc> getSnapshotDataByPk(Long snapshotId, Long groupId, Long entityId, Integer ordnum) throws ServiceException;
}
