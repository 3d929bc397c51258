/*
 * Typed snapshot service for SnapshotAsset records. It adds an unfiltered read and a lookup keyed
 * by six values: snapshotId, ordnum, groupId, entityId, the additional flag and assetType. The
 * caller must supply them in that order.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotAsset;

import java.util.List;

public interface SnapshotAssetService extends EntitySnapshotService<SnapshotAsset>, EntityWithSequenceService {
	
	List<SnapshotAsset> getSnapshotData() throws ServiceException;
	
	List<SnapshotAsset> getSnapshotDataByPk(Long snapshotId, Integer ordnum, Long groupId, Long entityId, Boolean additional, Integer assetType) throws ServiceException;
}
