/*
 * Typed snapshot service for SnapshotGroup records. It extends the generic contract with a read of
 * all records and a lookup by an id followed by a snapshotId.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotGroup;

import java.util.List;

public interface SnapshotGroupService extends EntitySnapshotService<SnapshotGroup>, EntityWithSequenceService {

	List<SnapshotGroup> getSnapshotData() throws ServiceException;
	
	List<SnapshotGroup> getSnapshotDataByPk(Long id, Long snapshotId) throws ServiceException;
}
