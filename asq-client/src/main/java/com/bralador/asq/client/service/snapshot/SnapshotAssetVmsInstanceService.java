/*
 * Typed snapshot service for SnapshotAssetVmsInstance records. It adds an unfiltered read and a
 * lookup keyed by snapshotId, entityId, ordnum and assetType. The ordering differs from the asset
 * service, which puts ordnum before the ids.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotAssetVmsInstance;

import java.util.List;

public interface SnapshotAssetVmsInstanceService extends EntitySnapshotService<SnapshotAssetVmsInstance>, EntityWithSequenceService {
	
	List<SnapshotAssetVmsInstance> getSnapshotData() throws ServiceException;
	
	List<SnapshotAssetVmsInstance> getSnapshotDataByPk(Long snapshotId, Long entityId, Integer ordnum, Integer assetType) throws ServiceException;
}
