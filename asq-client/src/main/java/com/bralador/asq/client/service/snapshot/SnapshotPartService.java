/*
 * Typed snapshot service for SnapshotPart records. It adds an unfiltered read and a seven-value
 * lookup by snapshotId, assetId, groupId, entityId, ordnum, partNum and lineFlow to the generic
 * contract.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotPart;

import java.util.List;

public interface SnapshotPartService extends EntitySnapshotService<SnapshotPart>, EntityWithSequenceService {
	
	List<SnapshotPart> getSnapshotData() throws ServiceException;
	
	List<SnapshotPart> getSnapshotDataByPk(Long snapshotId, Long assetId, Long groupId, Long entityId, Integer ordnum, Integer partNum, Integer lineFlow) throws ServiceException;
}
