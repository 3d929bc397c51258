/*
 * Typed snapshot service for SnapshotDetergent records. It adds to the generic contract an
 * unfiltered read and a lookup keyed by snapshotId, assetId, groupId, entityId and partId, all of
 * them Long values.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotDetergent;

import java.util.List;

public interface SnapshotDetergentService extends EntitySnapshotService<SnapshotDetergent>, EntityWithSequenceService {
	
	List<SnapshotDetergent> getSnapshotData() throws ServiceException;
	
	List<SnapshotDetergent> getSnapshotDataByPk(Long snapshotId, Long assetId, Long groupId, Long entityId, Long partId) throws ServiceException;
}
