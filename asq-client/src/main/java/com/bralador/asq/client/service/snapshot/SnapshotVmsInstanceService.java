/*
 * Typed snapshot service for SnapshotVmsInstance records. It adds to the generic contract an
 * unfiltered read and a lookup by snapshotId and an Integer ordnum.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotVmsInstance;

import java.util.List;

public interface SnapshotVmsInstanceService extends EntitySnapshotService<SnapshotVmsInstance>, EntityWithSequenceService {
	
	List<SnapshotVmsInstance> getSnapshotData() throws ServiceException;
	
	List<SnapshotVmsInstance> getSnapshotDataByPk(Long snapshotId, Integer ordnum) throws ServiceException;
}
