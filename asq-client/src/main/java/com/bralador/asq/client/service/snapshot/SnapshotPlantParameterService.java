/*
 * Typed snapshot service for SnapshotPlantParameter records. It adds an unfiltered read and two
 * reads by snapshotId. One returns a list and the other returns a single SnapshotPlantParameter.
 */
package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.service.EntityWithSequenceService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.snapshot.SnapshotPlantParameter;

import java.util.List;

public interface SnapshotPlantParameterService  extends EntitySnapshotService<SnapshotPlantParameter>, EntityWithSequenceService {
	List<SnapshotPlantParameter> getSnapshotData() throws ServiceException;
	
	List<SnapshotPlantParameter> getSnapshotDataByPk(Long snapshotId) throws ServiceException;
	
	SnapshotPlantParameter getSnapshotPlantParameter(Long snapshotId) throws ServiceException;
}
